package com.lanvavo.protocol;

/**
 * A binomial subjective-logic opinion about a node's availability, from the positive and negative
 * evidence and the base rate the node carries.
 */
public class SubjectiveOpinion {
    /**
     * Weight of the prior: how much evidence counts as much as the base rate.
     */
    private static final double PRIOR_WEIGHT = 2;

    private final double belief;
    private final double uncertainty;
    private final double baseRate;

    private SubjectiveOpinion(double positives, double negatives, double baseRate) {
        double total = positives + negatives + PRIOR_WEIGHT;
        this.belief = positives / total;
        this.uncertainty = PRIOR_WEIGHT / total;
        this.baseRate = baseRate;
    }

    public static SubjectiveOpinion fromNode(CommonProtos.Node node) {
        return new SubjectiveOpinion(node.getAvailabilityPositives(), node.getAvailabilityNegatives(),
                node.getAvailabilityBaserate());
    }

    /**
     * Belief plus the base rate's share of the uncertainty. Without evidence this is the base
     * rate.
     */
    public double getExpectedValue() {
        return belief + baseRate * uncertainty;
    }
}
