// Stand-in for com.asysteml.csl_pomoc, the helper class of the PIM loyalty service client library
// (vendor library, not served by Maven Central): tells which library version is in use.
package com.asysteml;

public class csl_pomoc {

    public String podaj_nr_wersji_testowej() {
        return "stand-in (no vendor library)";
    }
}
