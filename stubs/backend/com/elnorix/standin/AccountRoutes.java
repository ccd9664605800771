package com.elnorix.standin;

/** The stand-in backend's answers for registration, passwords and mobile binding. */
class AccountRoutes {
    static void install() {
    }
}
