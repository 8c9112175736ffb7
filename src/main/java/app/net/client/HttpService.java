package app.net.client;

import g.e0;
import g.h0;

import i.d0.m;
import i.d0.v;

import java.util.HashMap;

/**
 * All four methods take the target as a String url and return an i.b_2 of h0.
 */
public interface HttpService {

    @i.d0.e_2
    i.b_2<h0> fetchPage(
            @i.d0.h_2("User-Agent") String userAgent,
            @v String url);

    @m
    i.b_2<h0> postBody(@i.d0.i_2 HashMap<String, String> queries,
                           @v String url, @i.d0.a_2 e0 requestBody);

    @i.d0.k
    i.b_2<h0> postForm(@v String url,
        @i.d0.i_2 HashMap<String, String> fieldMap);

    @i.d0.e_2
    i.b_2<h0> getWithQuery(@i.d0.i_2 HashMap<String, String> queries,
            @v String url);
}
