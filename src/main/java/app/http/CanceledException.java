/*
 * IOException subtype thrown when a request's canceled flag is set.
 */
package app.http;

import java.io.IOException;

public class CanceledException extends IOException {

}
