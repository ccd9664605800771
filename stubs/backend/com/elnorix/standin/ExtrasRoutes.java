package com.elnorix.standin;

/** The stand-in backend's answers for ads, share images. */
class ExtrasRoutes {
    static void install() {
    }
}
