/* Part of the host stand-in: Android's asset listing under Robolectric. */
package standin;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Part of the host: Robolectric lists every file below an asset folder, with its path, where
 * Android's AssetManager.list gives the folder's own children. This lists as Android does.
 * Named in robolectric.properties.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AndroidAssetListing extends ShadowArscAssetManager14 {
	@Implementation(minSdk = 34)
	protected static String[] nativeList(long ptr, String path) throws IOException {
		Set<String> children = new LinkedHashSet<String>();
		for (String entry : ShadowArscAssetManager14.nativeList(ptr, path)) {
			children.add(entry.split("/")[0]);
		}
		return children.toArray(new String[children.size()]);
	}
}
