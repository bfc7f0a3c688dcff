// Replacement for the country picker library's country (not on Maven Central): its English name.
package com.mukesh.countrypicker;

public class Country {
    private final String name;

    Country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
