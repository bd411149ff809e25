package com.oracle.ccs.mobile.android.people;

import com.oracle.ccs.mobile.Person;

import welvatec.core.info.XDTO;

/**
 * This class is used to compare two XDTO objects for use with arrays and such.
 * This specific method is used with android.
 *
 */
public final class PeopleComparator implements java.util.Comparator<XDTO>, java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Returns an integer <0, =0, or >0 based on the variable ordering of
     *    the Objects. From Comparator Documentation: "Compares its two
     *    arguments for order. Returns a negative integer, zero, or a
     *    positive integer as the first argument is less than, equal to, or
     *    greater than the second."
     */
    public final int compare( XDTO a, XDTO b )
    {
        // Both arguments must be Person. Any other XDTO throws ClassCastException.
        Person p1 = (Person) a;
        Person p2 = (Person) b;
        
        String sa = p1.DisplayName;
        String sb = p2.DisplayName;
        
        // Deprovisioned people sort after active ones. Within each group, people sort by display
        // name, ignoring case.
        if (p1.Deprovisioned && !p2.Deprovisioned)
        {
            return 1;
        }
        else if (!p1.Deprovisioned && p2.Deprovisioned)
        {
            return -1;
        }
        
        return sa.compareToIgnoreCase( sb );
    }
}
