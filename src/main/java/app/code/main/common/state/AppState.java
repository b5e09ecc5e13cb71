package app.code.main.common.state;

/**
 * A state of the app that the application publishes to its screens.
 */
public class AppState {
}
