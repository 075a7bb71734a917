package unnamed;

/** Row id of the first colour node of the default scheme, set when loadColorTables creates it. */
public final class DefaultSchemeHolder {
	public static int id = -1;
}
