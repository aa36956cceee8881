/*
 * Holds two Parts and a ValuedPart as a key with value equality over fixed references. equals
 * compares each position with null-aware checks, and hashCode XORs the three null-aware hashes.
 * Equal triples therefore hash alike as long as Part and ValuedPart keep the equals and hashCode
 * contract.
 */
package app.tuple;

import app.part.Part;
import app.part.ValuedPart;

final class Triple {

    private final Part first;
    private final Part second;
    private final ValuedPart third;

    Triple(Part first, Part second, ValuedPart third, boolean f) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    private static boolean nullSafeEquals(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        }else{
            return o1.equals(o2);
        }
    }

    private static int nullSafeHash(Object o1) {
        if (o1 == null) {
            return 0;
        } else {
            return o1.hashCode();
        }
    }


    ValuedPart getThird() {
        return third;
    }


    Part getFirst() {
        return first;
    }


    Part getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Triple)) {
            return false;
        } else {
            Triple o = (Triple) other;
            return nullSafeEquals(first, o.first) && nullSafeEquals(second, o.second) && nullSafeEquals(third, o.third);
        }
    }

    public boolean secondIsNull(){
        return second == null;
    }


   @Override
    public int hashCode() {
        // XOR ignores order, so swapping first and second keeps the hash, and equal first and
        // second cancel out; for example, hashes 5, 5 and 9 give 9.
        return (nullSafeHash(first) ^ nullSafeHash(second)) ^ nullSafeHash(third);
    }

    @Override
    public String toString() {
        // A null third prints as null instead of calling getValue; first and second rely on string
        // concatenation, which prints null for a null reference.
        return "[ " + first + " , " + second + " : " + (third == null ? "null" : third.getValue()) + " ]";
    }

}
