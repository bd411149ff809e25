package com.oracle.ccs.mobile.android.hashtag;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class HashtagSpanFinderTest {

    @Test
    public void tagsNeedALetterAndEndAtTheFirstDisallowedCharacter() {
        Map<Integer, Integer> expected = new TreeMap<>();
        expected.put(0, 3);
        expected.put(15, 18);
        assertEquals(expected, new HashtagSpanFinder("#ab and #12 or #c3").getSpanLengthsMap());
    }

    @Test
    public void boldTagBeforeHashStartsATagOnlyWhenAsked() {
        assertEquals(0, new HashtagSpanFinder("<b>#tag</b>").getSpanLengthsMap().size());
        assertEquals(Integer.valueOf(7), new HashtagSpanFinder("<b>#tag</b>").getSpanLengthsMap(true).get(3));
    }
}
