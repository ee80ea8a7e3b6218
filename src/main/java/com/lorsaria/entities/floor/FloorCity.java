/*
 * Converts a city directory grouped by initial letter, with one list per letter field, into a flat
 * list of City rows for an indexed list. castCityArray maps each letter to its list, then emits
 * one City per name tagged with that letter, and flags the first name of each group.
 */
package com.lorsaria.entities.floor;

import com.lorsaria.entities.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FloorCity {

    public static final String TAG = FloorCity.class.getSimpleName();


    /**
     * Each letter field holds the city names under that initial; a null field means the letter has
     * no group and is skipped.
     */
    public ArrayList<String> A;
    public ArrayList<String> B;
    public ArrayList<String> C;
    public ArrayList<String> D;
    public ArrayList<String> E;
    public ArrayList<String> F;
    public ArrayList<String> G;
    public ArrayList<String> H;
    public ArrayList<String> I;

    public ArrayList<String> J;
    public ArrayList<String> K;
    public ArrayList<String> L;
    public ArrayList<String> M;
    public ArrayList<String> N;
    public ArrayList<String> O;
    public ArrayList<String> P;
    public ArrayList<String> Q;
    public ArrayList<String> R;
    public ArrayList<String> S;
    public ArrayList<String> T;
    public ArrayList<String> U;
    public ArrayList<String> V;
    public ArrayList<String> W;
    public ArrayList<String> X;
    public ArrayList<String> Y;
    public ArrayList<String> Z;


    public ArrayList<City> castCityArray() {
        ArrayList<City> result = new ArrayList<>();
        HashMap<String, ArrayList<String>> cache = new HashMap<String, ArrayList<String>>();
        cache.put("A", A);
        cache.put("B", B);
        cache.put("C", C);
        cache.put("D", D);
        cache.put("E", E);
        cache.put("F", F);
        cache.put("G", G);
        cache.put("H", H);
        cache.put("I", I);
        cache.put("J", J);
        cache.put("K", K);
        cache.put("L", L);
        cache.put("M", M);
        cache.put("N", N);
        cache.put("O", O);
        cache.put("P", P);
        cache.put("Q", Q);
        cache.put("R", R);
        cache.put("S", S);
        cache.put("T", T);
        cache.put("U", U);
        cache.put("V", V);
        cache.put("W", W);
        cache.put("X", X);
        cache.put("Y", Y);
        cache.put("Z", Z);
        // Groups come out in HashMap key iteration order, which Java does not promise to be
        // alphabetical.
        Set<String> keys = cache.keySet();
        for (String key : keys) {
            ArrayList<String> citys = cache.get(key);
            if (citys != null) {
                int len = citys.size();
                for (int i = 0; i < len; i++) {
                    String name = citys.get(i);
                    City city = new City();
                    // Only index 0 sets isTagFirst, so with A = [x, y] the rows are x (tag A,
                    // first) and y (tag A); an empty list adds no rows.
                    if (i == 0)
                        city.isTagFirst = true;
                    city.name = name;
                    city.tag = key;
                    result.add(city);
                }
            }
        }
        return result;
    }
}
