// Stand-in for CommonsWare's cwac-thumbnail (no registry serves it): only a type argument of the
// app's row cache.
package com.commonsware.cwac.thumbnail;

public class ThumbnailMessage {
}
