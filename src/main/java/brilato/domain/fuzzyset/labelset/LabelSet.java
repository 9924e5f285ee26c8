package brilato.domain.fuzzyset.labelset;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered labels; a label's position is its index in the set.
 */
public class LabelSet {

	private final List<Label> labels = new ArrayList<>();

	public LabelSet(String... names) {
		for (String name : names) {
			labels.add(new Label(name));
		}
	}

	public List<Label> getLabels() {
		return labels;
	}

	public int getCardinality() {
		return labels.size();
	}

	public Label getLabel(int index) {
		return labels.get(index);
	}
}
