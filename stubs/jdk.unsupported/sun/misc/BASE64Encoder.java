// Stand-in for the JDK-internal sun.misc.BASE64Encoder (gone since JDK 9): the same output,
// 57 bytes to a line of 76 characters, '\n' after every full line.
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		Base64.Encoder enc = Base64.getEncoder();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 57) {
			int n = Math.min(57, data.length - i);
			sb.append(enc.encodeToString(java.util.Arrays.copyOfRange(data, i, i + n)));
			if (n == 57) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
