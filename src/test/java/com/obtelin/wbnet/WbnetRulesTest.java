/*
 * Checks the encoded metadata that GetEncryptDictionary returns and the pieces under it: Blowfish
 * padding, BinaryPacker encoding with its length checks, and the parsing of hydra replies. It also
 * checks that a message dialog follows the newest activity. Finally it checks that WsdlManager
 * acts on a reply according to the state it was set to.
 */
package com.obtelin.wbnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import standin.Scripted;

/** The encoded request header (job 25) and the rules the account flows rest on. */
public class WbnetRulesTest extends Scripted {
	private static byte[] decrypt(String hex, String key) throws Exception {
		// Two hex digits per byte; callers pass whole 8-byte blocks, as the NoPadding cipher
		// requires.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
		// key.getBytes uses the platform default charset; the key is the controller's blowfishKey
		// field.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "Blowfish"));
		return cipher.doFinal(bytes);
	}

	@Test
	public void encryptedMetadataThroughTheApp() throws Exception {
		run("start", "call wbnet.GetEncryptDictionary wb_id=abc");
		String hex = returned();
		// Whole 16-digit groups mean whole 8-byte blocks of lower-case hex.
		assertTrue(hex, hex.matches("([0-9a-f]{16})+"));
		// Decryption leaves the padding in place, so the test expects decode to read the map and
		// ignore the bytes after it.
		Map<?, ?> decoded = (Map<?, ?>) BinaryPacker.decode(decrypt(hex, host.app.wbnet.blowfishKey));
		assertEquals("{wb_id=abc}", decoded.toString());
	}

	@Test
	public void blowfishPadsWithCountingBytes() {
		byte[] padded = Blowfish.doPadding(new byte[] { 9, 9, 9, 9, 9 });
		assertEquals(16, padded.length);
		// Padding counts up from 0: five bytes gain eleven, 0 to 10, to make sixteen; the next
		// check shows that eight bytes also gain a whole block, 0 to 7.
		assertArrayEquals(new byte[] { 9, 9, 9, 9, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, padded);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }, Arrays.copyOfRange(Blowfish.doPadding(new byte[8]), 8, 16));
	}

	@Test
	public void binaryPackerRoundTrips() throws Exception {
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("text", "é and ü");
		value.put("int", -7);
		value.put("long", 1L << 40);
		value.put("double", 2.5);
		value.put("float", 1.5f);
		value.put("bool", true);
		value.put("byte", (byte) 7);
		value.put("bytes", new byte[] { 1, 2, 3 });
		value.put("list", Arrays.asList("a", 1, null));
		value.put("date", new Date(1700001234567L));
		BitSet bits = new BitSet();
		bits.set(0);
		bits.set(31);
		value.put("bits", bits);

		Map<?, ?> back = (Map<?, ?>) BinaryPacker.decode(BinaryPacker.encode(value));
		assertEquals("é and ü", back.get("text"));
		assertEquals(-7, back.get("int"));
		assertEquals(1L << 40, back.get("long"));
		assertEquals(2.5, back.get("double"));
		assertEquals("a float comes back as a double", 1.5, back.get("float"));
		assertEquals(true, back.get("bool"));
		assertEquals((byte) 7, back.get("byte"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) back.get("bytes"));
		assertEquals(Arrays.asList("a", 1, null), back.get("list"));
		// 1700001234567 ms decodes as 1700001234000, so the milliseconds are dropped.
		assertEquals("dates keep whole seconds", new Date(1700001234000L), back.get("date"));
		assertEquals(bits, back.get("bits"));

		// decodeStream reads values laid back to back and returns them as a list.
		List<?> stream = (List<?>) BinaryPacker.decodeStream(concat(BinaryPacker.encode("x"), BinaryPacker.encode(2)));
		assertEquals(Arrays.asList("x", 2), stream);
		// A string encodes as 0x0E, a four-byte big-endian length of 2, then the two UTF-8 bytes
		// C3 A9 of é.
		assertArrayEquals(new byte[] { 0x0E, 0, 0, 0, 2, (byte) 0xC3, (byte) 0xA9 }, BinaryPacker.encode("é"));
	}

	@Test
	public void binaryPackerRefusesBadLengths() {
		// The first input's length bytes read as -1; the second claims nine bytes but supplies
		// two.
		for (byte[] bad : new byte[][] { { 0x0E, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }, { 0x03, 0, 0, 0, 9, 1, 2 } }) {
			try {
				BinaryPacker.decode(bad);
				fail("decoded " + Arrays.toString(bad));
			} catch (IOException expected) {
				// a negative or a truncated length
			}
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	@Test
	public void hydraResponsesAreParsed() {
		AgoraHydraManager hydra = new AgoraHydraManager();
		// Each guid and each name is followed by ",;"; an entry with no guid yields nothing even
		// when it has a name.
		assertEquals("g1,;Ann,;", hydra.handlegetAccountComplete("[{\"guid\":\"g1\",\"name\":\"Ann\"}]"));
		assertEquals("g1,;", hydra.handlegetAccountComplete("[{\"guid\":\"g1\"}]"));
		assertEquals("no guid, nothing", "", hydra.handlegetAccountComplete("[{\"name\":\"Ann\"}]"));
		// Account creation returns the array's single string.
		assertEquals("g2", hydra.handlecreatAccountComplete("[\"g2\"]"));
		assertEquals("{\"guid\":\"g1\"}", hydra.handleGetMembersComplete("[{\"guid\":\"g1\"}]"));
	}

	@Test
	public void aMessageInANewActivityGetsItsOwnDialog() throws Exception {
		run("start", "call wbnet.DisplayNoConnectionMessage", "call MessageDialog.hideDialog", "start", "call wbnet.DisplayNoConnectionMessage");
		// After the second start host.app is the new activity, so the dialog must be built on it
		// rather than on the first one.
		assertSame(host.app, ((ContextWrapper) host.frontDialog().getContext()).getBaseContext());
	}

	@Test
	public void wsdlManagerRoutesRepliesByItsState() throws Exception {
		run("start");
		WsdlManager wsdl = host.app.wbnet.mWsdlManager;
		// state is set directly so handleResponse sees each case without running the real
		// requests.
		wsdl.state = WsdlManager.WS_NONE;
		wsdl.handleResponse("The account x was not found.", false);
		host.settle();
		assertTrue("a reply nobody waits for is dropped", lines("dialog: ").isEmpty());

		wsdl.state = WsdlManager.WS_AUTHENTICATING_EMAIL;
		wsdl.handleResponse("The account x was not found.", false);
		host.settle();
		// A not-found reply while checking an email means the address is free, so the password
		// dialog comes next and state returns to WS_NONE.
		has("dialog: Create account: password | 6 to 32 characters with a letter and a digit, no spaces. | <Password> | <Confirm password>  buttons: CreateAccountPasswordCancel(Back)");
		assertEquals(WsdlManager.WS_NONE, wsdl.state);

		wsdl.state = WsdlManager.WS_OPT_IN_NEWSLETTER;
		wsdl.handleResponse(null, true);
		// waitIdle rather than settle, because a profile lookup would run in the background.
		host.waitIdle();
		assertTrue("no opt-in answer, no profile lookup", lines("server <- Hydra").isEmpty());
		wsdl.state = WsdlManager.WS_OPT_IN_NEWSLETTER;
		wsdl.handleResponse("true", true);
		host.waitIdle();
		assertEquals(1, lines("server <- Hydra get_by_wb_id").size());

		wsdl.state = WsdlManager.WS_AUTHENTICATING_ACCOUNT;
		wsdl.handleResponse("", false);
		host.settle();
		has("dialog: Log in failed. Check your email and password.  buttons: dlgok(OK)");
		// A failed account check also clears the stored email.
		assertNull(host.app.wbnet.email);
	}
}
