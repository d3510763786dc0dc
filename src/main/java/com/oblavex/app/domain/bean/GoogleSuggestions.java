/*
 * Simple XML model for a suggestion list: a toplevel root whose CompleteSuggestion children each
 * wrap one suggestion element, with the text in its data attribute.
 */
package com.oblavex.app.domain.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "toplevel")
public class GoogleSuggestions {
    /**
     * inline = true means the CompleteSuggestion elements sit directly under toplevel with no
     * wrapping list element.
     */
    @ElementList(inline = true)
    public List<CompleteSuggestion> list;

    @Root(name = "CompleteSuggestion")
    public static class CompleteSuggestion {
        @Element(name = "suggestion")
        public Suggestion suggestion;
    }

    @Root
    public static class Suggestion {
        @Attribute(name = "data")
        public String data;

    }
}
