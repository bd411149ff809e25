package com.oracle.ccs.mobile.android.ui;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Handles the tags Html.fromHtml leaves to a TagHandler: "fm" marks highlighted text, and ul, ol
 * and li become indented, bulleted or numbered items. List state lives in the instance and carries
 * over between calls on it.
 */
public class OsnTagHandler implements Html.TagHandler 
{
    /**
     * Pixel sizes: 10 is the bullet gap, and each nesting level adds 20 to an item's left margin.
     */
    private static final int indent = 10;
    private static final int listItemIndent = indent * 2;
    /**
     * Used only to read a bullet's own margin when sizing nested bullets; every item gets a new
     * BulletSpan.
     */
    private static final BulletSpan bullet = new BulletSpan(indent); 
    
    /**
     * Parallel stacks with the innermost list on top. lists holds every open ul or ol, and
     * olNextIndex holds one counter per open ol. A nested ol therefore starts at 1, and the outer
     * count resumes when it closes.
     */
    Stack<String> lists         = new Stack<String>();
    Stack<Integer> olNextIndex  = new Stack<Integer>();
    
    @Override
    public void handleTag(boolean opening, String tag, Editable output,XMLReader xmlReader) 
    {
        if (tag.equalsIgnoreCase("fm"))
        {
            if (opening)
            {
                start(output, new FM());
            }
            else
            {
                // Gives the text since the matching opening fm black text on the find highlight
                // color.
                end(output, FM.class, new ForegroundColorSpan(0xff000000), new BackgroundColorSpan(GlobalContext.getContext().getResources().getColor(R.color.conversation_find_background)));
            }
        }
        // Ul - unordered list
        else if (tag.equalsIgnoreCase("ul"))
        {
            if (opening)
            {
                // add new list to the stack to support nested lists
                lists.push(tag);
            }
            else
            {
                lists.pop();
            }
        }
        // ordered list
        else if (tag.equalsIgnoreCase("ol"))
        {
            if (opening)
            {
                // add new list to the stack to support nested lists
                lists.push(tag);
                
                // add new counter for the list items
                Integer nextNumber = olNextIndex.push(1);
                
                String first = nextNumber.toString();
            }
            else
            {
                // remove listtype from stack
                lists.pop();
                
                // remove counter member belonging to the list item
                Integer nextNumber = olNextIndex.pop();
                
                String last = nextNumber.toString();
            }
        }
        // List item
        else if (tag.equalsIgnoreCase("li"))
        {
            if (opening)
            {
                //if there is any text to add and we forget newline, add it so the list item be indented
                if(output.length()>0 && output.charAt(output.length()-1)!='\n')
                {
                    // Each item must start on its own line so its paragraph spans cover only that
                    // item.
                    output.append("\n");
                }
                
                // Get the current list
                String parentList = lists.peek();
                
                // An li expects an enclosing ul or ol, because lists.peek() on an empty stack
                // throws EmptyStackException. For ol, the current counter is written as text ("1.
                // ", "2. ", ...) and then replaced by its successor. Counters of outer lists are
                // left as they are.
                if (parentList.equalsIgnoreCase("ol"))
                {
                    // ordered list
                    start(output, new Ol());
                    
                    // Add a self incrementing number starting with the savedIndex;
                    
                    output.append(olNextIndex.peek().toString()).append(". ");
                    
                    // replace the former counter member with a new one increase by 1
                    olNextIndex.push(olNextIndex.pop() + 1);
                }
                else if (parentList.equalsIgnoreCase("ul"))
                {
                    start(output, new Ul());
                }
            }
            else 
            {
                // close a li-instance
                // get the fitting list.
                
                // if it ends wit ul
                String parentList = lists.peek();
                // Closing an item ends it with a newline, then turns its start marker into spans
                // that reach up to that newline.
                if (parentList.equalsIgnoreCase("ul"))
                {
                    // close unordered list
                    // we need a new line
                    if(output.charAt(output.length()-1)!='\n')
                    {
                        output.append("\n");
                    }
                    // set leading indent to 10 (see indent const above)
                    int leadingMargin = indent;
                    
                    // number of list > 1 ==> sublist ...   
                    if (lists.size() > 1)
                    {
                        // Nested bullets subtract the bullet's own margin from the 10 px gap. From
                        // the third level on they lose a further 20 per level beyond two. The
                        // outer LeadingMarginSpan supplies 20 × (depth − 1).
                        leadingMargin = indent - bullet.getLeadingMargin(true);
                        
                        // number of lists > 2 => sub-sub-list
                        if (lists.size() > 2) 
                        {
                            // reduce margin left of the list by taking the list number count multiplied by the listItemIdent constant (20)
                            leadingMargin -= (lists.size() - 2) * listItemIndent;
                        }
                    }
                    
                    // replace the span with an standard leading margin span and a bullet span
                    end(output, Ul.class, new LeadingMarginSpan.Standard(listItemIndent * (lists.size() - 1)), new BulletSpan(leadingMargin));
                }
                else if (lists.peek().equalsIgnoreCase("ol")) 
                {
                    // if ends with newline add it
                    if(output.charAt(output.length()-1)!='\n')
                    {
                        output.append("\n");
                    }
                    // Nested OL Tags will not be handled as nested lists if the indent is increased by listItemIdent*lists.size() 
                    // => for each list item the indent will be multiplied by the number of lists -> A, A.1, A.1.i, A.1.i.a
                    int leadingMargin = listItemIndent * (lists.size() - 1);
                    
                    // number of lists > 2 => sub-sub-list
                    if (lists.size() > 2) 
                    {
                        // reduce margin left of the list by taking the list number count multiplied by the listItemIdent constant (20)
                        leadingMargin -= (lists.size() - 2) * listItemIndent;
                    }
                    // The margin is 20 × (depth − 1), minus 20 × (depth − 2) past depth 2. Depth 1
                    // gives 0, depth 2 gives 20, depth 3 gives 40 − 20 = 20 and depth 4 gives 60 −
                    // 40 = 20, so every nested level lands at 20.
                    end(output, Ol.class, new LeadingMarginSpan.Standard(leadingMargin));
                }
            }
        }
        else if (opening)
        {
            Log.d("TagHandler", "Found an unsupported tag " + tag);
        }
    }
    
    // just a marker;
    private static class Ol {}
    private static class Ul {}
    
    // just a marker;
    private static class FM {}
    
    /**
     * A zero-length SPAN_MARK_MARK span stays where it was set while text is appended after it, so
     * it records where the element began.
     */
    private static void start(Editable text, Object mark) {
        int len = text.length();
        text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
    }
    
    /**
     * Swaps the latest marker of the given kind for each replacement span, from the marker to the
     * current end. An element with no text only has its marker removed.
     */
    private static void end(Editable text, Class<?> kind, Object... repl) {
        int len = text.length();
        Object mark = getLast(text, kind);
        int where = text.getSpanStart(mark);
 
        text.removeSpan(mark);
 
        if (where != len) {
            for (Object replace: repl) {
                text.setSpan(replace, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
 
        return;
    }
    
    /**
     * Returns null when no span of that kind exists.
     */
    private static Object getLast(Spanned text, Class<?> kind) {
        /*
         * This knows that the last returned object from getSpans()
         * will be the most recently added.
         */
        Object[] objs = text.getSpans(0, text.length(), kind);
 
        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
	}

}
