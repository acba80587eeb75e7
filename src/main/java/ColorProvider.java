/** Supplies colors by the implementation's color specifiers.
 */
public abstract class ColorProvider {
	/** Returns the color from the color identifier used by the underlying
     * implementation.
     * @param colorSpecifier the implementation color specifier
     * @return the color argb
     */
    public abstract int getColor(int colorSpecifier);
}
