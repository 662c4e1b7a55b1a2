package com.zoho.creator.framework.model.components.report;

/** Two values held together (a calendar report keeps its loaded month and year in one). */
public class ZCPair<F, S> {
    private F one;
    private S two;

    public ZCPair(F one, S two) {
        this.one = one;
        this.two = two;
    }

    public F getOne() {
        return one;
    }

    public void setOne(F one) {
        this.one = one;
    }

    public S getTwo() {
        return two;
    }

    public void setTwo(S two) {
        this.two = two;
    }

}
