package app.melralor.params;

/**
 * Common type accepted by MelraLorManager.submit and submitWithExtra; declares no fields.
 */
public class BaseParams {
}
