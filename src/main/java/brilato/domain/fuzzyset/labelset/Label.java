/*
 * A named linguistic label whose name is also its printed form.
 */
package brilato.domain.fuzzyset.labelset;

public class Label {

	private final String name;

	public Label(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
