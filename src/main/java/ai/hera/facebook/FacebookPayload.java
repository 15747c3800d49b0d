/*
 * Empty Serializable type with no fields, so it carries no data itself.
 */
package ai.hera.facebook;

import java.io.Serializable;

public final class FacebookPayload implements Serializable {
}
