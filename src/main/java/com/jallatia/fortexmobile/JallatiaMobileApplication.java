/*
 * Application subclass with no added behaviour; it uses Application defaults throughout.
 */
package com.jallatia.fortexmobile;

import android.app.Application;

public class JallatiaMobileApplication extends Application {

}
