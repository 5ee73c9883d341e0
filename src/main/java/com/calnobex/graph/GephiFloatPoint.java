/*
 * Immutable pair of float coordinates with value equality. equals compares both coordinates
 * through Float.compare, and hashCode combines them. toString joins the class name and the
 * coordinates using two separator strings that decode builds once.
 */
package com.calnobex.graph;

public class GephiFloatPoint {

	private final float x;
	private final float y;

	/**
	 * Built once when the class loads; toString puts index 0 before x and index 1 before y, so
	 * decode must fill both of its two slots.
	 */
	private static final String[] toStringParts = decode("", 3, 2);

	public GephiFloatPoint() {
		this(0.0F, 0.0F);
	}

	public GephiFloatPoint(GephiFloatPoint another) {
		this(another.x, another.y);
	}

	public GephiFloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GephiFloatPoint))
			return false;

		GephiFloatPoint that = (GephiFloatPoint) o;

		// Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
		if (Float.compare(that.x, x) != 0)
			return false;
		if (Float.compare(that.y, y) != 0)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		// The +0.0f test maps both zeros to hash 0, since -0.0f == +0.0f is true; for example,
		// point (0, 2) hashes to just floatToIntBits(2.0f).
		result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
		result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
		return result;
	}

	@Override
	public String toString() {
		return getClass().getName()
				+ toStringParts[0] + x + toStringParts[1] + y
				+ "";
	}

	// Decodes masked segments; the first segment length is given, every next one is prefixed by its length char
	private static String[] decode(String encoded, int firstLength, int count) {
		String[] result = new String[count];
		int index = 0;
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ mask(k));
			result[index++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length())
				break;
			length = encoded.charAt(pos);
			pos++;
		}
		return result;
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 63;
			case 1:
				return 47;
			case 2:
				return 92;
			case 3:
				return 89;
			case 4:
				return 119;
			case 5:
				return 97;
			default:
				return 85;
		}
	}
}
