package com.oblavex.app.domain.bean;

import java.util.List;

import org.b.a.a_2;
import org.b.a.d_2;
import org.b.a.f_2;
import org.b.a.o;

@o(a = "toplevel")
public class GoogleSuggestions {
    @f_2(b = true)
    public List<CompleteSuggestion> list;

    /**
     * Static nested types need no GoogleSuggestions instance to be created.
     */
    @o(a = "CompleteSuggestion")
    public static class CompleteSuggestion {
        @d_2(a = "suggestion")
        public Suggestion suggestion;
    }

    @o
    public static class Suggestion {
        @a_2(a = "data")
        public String data;

    }
}
