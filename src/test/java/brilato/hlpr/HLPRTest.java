/*
 * Builds a two-alternative relation over s0..s4, so g is 4, and checks that each way of filling
 * cell (0, 1) leaves the reciprocal in (1, 0): a label sk gives s(4 - k), each unary relation
 * swaps with its opposite on the negated label, and a range swaps and negates its ends.
 */
package brilato.hlpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.hlpr.valuation.EUnaryRelationType;
import brilato.hlpr.valuation.HesitantLinguisticValuation;

import org.junit.jupiter.api.Test;

class HLPRTest {

	private final FuzzySet domain = new FuzzySet("s0", "s1", "s2", "s3", "s4");
	private final HLPR relation = new HLPR(2, domain);

	/**
	 * Compares the printed forms of both cells, and checks that cell (0, 1) stores a joined name,
	 * which only unary and binary terms have.
	 */
	private void assertPair(String value, String reciprocal) {
		assertEquals(value, relation.getPreferences()[0][1].changeFormatValuationToString());
		assertEquals(reciprocal, relation.getPreferences()[1][0].changeFormatValuationToString());
		assertTrue(relation.getHesitantValuationName(0, 1).contains("_SEPARATOR_"));
	}

	private void setUnary(EUnaryRelationType type, int label) {
		HesitantLinguisticValuation value = new HesitantLinguisticValuation(domain);
		value.setUnaryRelation(type, domain.getLabelSet().getLabel(label));
		relation.setValueSymmetrically(0, 1, value);
	}

	@Test
	void theMirrorCellHoldsTheReciprocal() {
		assertEquals("NaN", relation.getHesitantValuationName(0, 1));
		relation.setValueSymmetrically(0, 1, domain.getLabelSet().getLabel(1));
		assertEquals("s1", relation.getHesitantValuationName(0, 1));
		assertEquals("s3", relation.getHesitantValuationName(1, 0));

		setUnary(EUnaryRelationType.LowerThan, 1);
		assertPair("lower than s1", "greater than s3");
		setUnary(EUnaryRelationType.GreaterThan, 3);
		assertPair("greater than s3", "lower than s1");
		setUnary(EUnaryRelationType.AtLeast, 2);
		assertPair("at least s2", "at most s2");
		// s0 negates to s(4 - 0), which is s4.
		setUnary(EUnaryRelationType.AtMost, 0);
		assertPair("at most s0", "at least s4");

		HesitantLinguisticValuation between = new HesitantLinguisticValuation(domain);
		between.setBinaryRelation("s0", "s3");
		relation.setValueSymmetrically(0, 1, between);
		// The ends become s(4 - 3) = s1 and s(4 - 0) = s4.
		assertPair("between s0 and s3", "between s1 and s4");

		// This writes only (1, 0); an emptied cell reads as NaN again.
		relation.setValueToPairOfAlternatives(1, 0, null);
		assertEquals("NaN", relation.getHesitantValuationName(1, 0));
	}
}
