package com.elnorix.standin;

/** The stand-in backend's answers for the user centre's paths. */
class UserCenterRoutes {
    static void install() {
    }
}
