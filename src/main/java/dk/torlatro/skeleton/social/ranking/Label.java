/*
 * Pairs an integer code with its display text in two public, mutable fields.
 */
package dk.torlatro.skeleton.social.ranking;

public final class Label {

	public int code;

	public String text;


	public Label(final int code, final String text) {
		this.code = code;
		this.text = text;
	}

}
