/*
 * Converts between byte arrays and Base64 text with the standard alphabet. encode zero-pads the
 * input to a multiple of three bytes, turns each 3-byte group into four 6-bit alphabet indices,
 * then replaces the characters that came only from padding with '='. decode removes newlines when
 * fold_lines is set and counts the trailing '='. It then decodes whole groups of four and finishes
 * a short final group by writing one byte fewer than the characters it holds.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class Base64
{
	private static String	alphabet	= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static String	newline		= "\n";

	public static String encode(byte[] data, boolean fold_lines)
	{
		// Number of pad bytes that makes the length a multiple of three: 4 bytes give (3-1)%3 = 2,
		// 6 bytes give 0, and empty input gives 0 and an empty result.
		int A03 = (3 - (data.length % 3)) % 3;
		byte[] data_padded = new byte[data.length + A03];
		System.arraycopy(data, 0, data_padded, 0, data.length);
		char[] encoded = new char[data_padded.length * 4 / 3];
		int p_input = 0;
		int p_output = 0;

		while (p_input < data_padded.length)
		{
			// Masking with 0xFF stops negative bytes from sign-extending into the higher bits of
			// the triplet.
			int triplet = ((data_padded[p_input] & 0xFF) << 16) + ((data_padded[p_input + 1] & 0xFF) << 8) + (data_padded[p_input + 2] & 0xFF);
			encoded[p_output++] = (char) (alphabet.charAt((triplet >> 18 & 0x3F)));
			encoded[p_output++] = (char) (alphabet.charAt((triplet >> 12 & 0x3F)));
			encoded[p_output++] = (char) (alphabet.charAt((triplet >> 6 & 0x3F)));
			encoded[p_output++] = (char) (alphabet.charAt((triplet & 0x3F)));
			p_input += 3;
		}

		String resultBase64 = String.valueOf(encoded);
		int p, q;

		p = resultBase64.length() - A03;
		q = resultBase64.length();
		// Only the last A03 characters came from the zero padding, so with A03 = 2 an 8-character
		// result keeps 6 and gets "==" appended.
		resultBase64 = resultBase64.substring(0, p) + "==".substring(0, q - p);

		return resultBase64;
	}

	public static byte[] decode(String data, boolean fold_lines)
	{
		byte[] decoded;

		if (data.length() == 0)
		{
			return new byte[0];
		}

		char[] group_of_four = new char[4];
		char[] group_of_three = new char[3];
		int p;

		if (fold_lines)
		{
			p = data.indexOf(newline);
			while (p != -1)
			{
				data = data.substring(0, p) + data.substring(p + newline.length());
				p = data.indexOf(newline);
			}
		}

		int A04 = 0;

		while (data.charAt(data.length() - 1 - A04) == '=')
		{
			A04++;
		}

		// Output size comes from the unpadded length, so "QQ==" gives (4-2)*3/4 = 1 byte.
		int decodedLen = (data.length() - A04) * 3 / 4;
		decoded = new byte[decodedLen];

		int count = 0;
		int p_output = 0;
		int p_input = 0;
		int q;

		int labela = data.length();

		// labela caps the iterations at the string length, and the loop stops early at the first
		// '=' or at any character outside the alphabet.
		while (labela-- != 0 && data.charAt(p_input) != '=')
		{
			if (alphabet.indexOf(data.charAt(p_input)) != -1)
			{
				group_of_four[count++] = data.charAt(p_input++);

				if (count == 4)
				{
					for (q = 0; q < 4; q++)
					{
						group_of_four[q] = (char) alphabet.indexOf(group_of_four[q]);
					}

					group_of_three[0] = (char) ((group_of_four[0] << 2) + ((group_of_four[1] & 0x30) >> 4));
					group_of_three[1] = (char) (((group_of_four[1] & 0xF) << 4) + ((group_of_four[2] & 0x3C) >> 2));
					group_of_three[2] = (char) (((group_of_four[2] & 0x3) << 6) + group_of_four[3]);

					for (int q2 = 0; q2 < 3; q2++)
					{
						decoded[p_output++] = (byte) group_of_three[q2];
					}

					count = 0;
				}
			}
			else
			{
				break;
			}
		}

		if (count != 0)
		{
			for (q = count; q < 4; q++)
			{
				group_of_four[q] = 0;
			}

			for (q = 0; q < 4; q++)
			{
				group_of_four[q] = (char) alphabet.indexOf(group_of_four[q]);
			}

			group_of_three[0] = (char) ((group_of_four[0] << 2) + ((group_of_four[1] & 0x30) >> 4));
			group_of_three[1] = (char) (((group_of_four[1] & 0xF) << 4) + ((group_of_four[2] & 0x3C) >> 2));
			group_of_three[2] = (char) (((group_of_four[2] & 0x3) << 6) + group_of_four[3]);

			// A final group of count characters carries count-1 bytes, so the zero-filled
			// positions only feed bytes that are never written.
			for (int q2 = 0; q2 < count - 1; q2++)
			{
				decoded[p_output++] = (byte) group_of_three[q2];
			}
		}

		return decoded;
	}
}
