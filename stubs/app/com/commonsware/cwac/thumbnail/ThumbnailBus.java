// Stand-in for CommonsWare's cwac-thumbnail (no registry serves it): the app only creates one and
// names it as a type argument of its row cache, which delivers on the main thread itself.
package com.commonsware.cwac.thumbnail;

public class ThumbnailBus {
}
