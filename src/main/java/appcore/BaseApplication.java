package appcore;

import android.app.Application;

/**
 * The application class that the app's own Application extends.
 */
public abstract class BaseApplication extends Application {
}
