/*
 * Stores an n x n matrix of hesitant linguistic valuations over one fuzzy set and reports cell
 * writes to property change listeners. setValueSymmetrically writes (i, j) and then (j, i) with
 * the valuation's negation. Both of those writes, like a direct setValueToPairOfAlternatives, pass
 * through that one method, which fires a PREFERENCES event per cell with the old and the new
 * value.
 */
package brilato.hlpr;

import brilato.domain.Domain;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.labelset.Label;
import brilato.hlpr.valuation.HesitantLinguisticValuation;
import brilato.structure.Structure;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Hesitant linguistic preference relation: n alternatives over a fuzzy set, and an n x n matrix
 * whose cell (i, j) holds how much alternative i is preferred to j, null when empty.
 */
public class HLPR extends Structure {

	public static final String PREFERENCES = "preferences";

	private final FuzzySet domain;
	private final HesitantLinguisticValuation[][] preferences;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public HLPR(int numberOfAlternatives, FuzzySet domain) {
		this.domain = domain;
		preferences = new HesitantLinguisticValuation[numberOfAlternatives][numberOfAlternatives];
	}

	public int getNumberOfAlternatives() {
		return preferences.length;
	}

	public Domain getDomain() {
		return domain;
	}

	/**
	 * This is the live array, so writes made through it bypass the events.
	 */
	public HesitantLinguisticValuation[][] getPreferences() {
		return preferences;
	}

	public String getHesitantValuationName(int i, int j) {
		return preferences[i][j] == null ? "NaN" : preferences[i][j].getName();
	}

	public void setValueSymmetrically(int i, int j, Label label) {
		HesitantLinguisticValuation value = new HesitantLinguisticValuation(domain);
		value.setLabel(label.getName());
		setValueSymmetrically(i, j, value);
	}

	public void setValueSymmetrically(int i, int j, HesitantLinguisticValuation value) {
		setValueToPairOfAlternatives(i, j, value);
		// negate returns a new object, so the two cells never share a valuation.
		setValueToPairOfAlternatives(j, i, value.negate());
	}

	public void setValueToPairOfAlternatives(int i, int j, HesitantLinguisticValuation value) {
		HesitantLinguisticValuation old = preferences[i][j];
		preferences[i][j] = value;
		// PropertyChangeSupport skips the event only when old and new are equal and non-null, so
		// clearing an already empty cell still fires.
		changeSupport.firePropertyChange(PREFERENCES, old, value);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
