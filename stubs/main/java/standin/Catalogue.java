/* Stand-in plumbing (not part of the game): the store stand-ins' catalogue. */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in plumbing for the store stand-ins: reads store-catalogue.tsv (sku, title, description,
 * price, type), keyed by sku.
 */
public final class Catalogue {
	private Catalogue() {
	}

	public static Map<String, String[]> products() {
		Map<String, String[]> products = new TreeMap<String, String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Catalogue.class.getResourceAsStream("/store-catalogue.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("#") && !line.isEmpty()) {
					String[] fields = line.split("\t");
					products.put(fields[0], fields);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("store catalogue unreadable", e);
		}
		return products;
	}
}
