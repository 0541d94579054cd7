/*
 * Builds a RedeemProduct from the key/value pairs a JsonParser walks, keeping only the product id
 * and redeem command.
 */
package dk.torlatro.skeleton.gameplay;

import android.util.Log;

import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.skeleton.dynamicimages.TextUtil;

public final class RedeemProduct {
	public String command;
	public int productId;

	public static RedeemProduct parse(JsonParser decoder) {
		RedeemProduct result = new RedeemProduct();

		while (decoder.next()) {
			String s = decoder.getKey();

			if (s.equals("providerProductId")) {
				s = decoder.getValue();

				if (!s.equals("null")) {
					// Only the last '.'-separated part is parsed, e.g. a value ending in .42 gives
					// 42; a failed parse is logged and productId stays 0.
					String parts[] = TextUtil.split(s, ".");

					try {
						result.productId = Integer.valueOf(Integer.parseInt(parts[parts.length - 1]));
					} catch (Exception e) {
						Log.w("InAppPurchase", "Number format exception!");
					}

				}
			} else if (s.equals("redeemCommand")) {
				// The literal text null leaves command null; otherwise it is stored trimmed.
				if (!decoder.getValue().equals("null"))
					result.command = decoder.getValue().trim();
			}
		}

		return result;
	}
}
