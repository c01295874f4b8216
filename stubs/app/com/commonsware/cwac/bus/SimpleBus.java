// Stand-in for CommonsWare's cwac-bus (no registry serves it): the app only creates one and hands
// it to its image cache, which delivers on the main thread itself.
package com.commonsware.cwac.bus;

public class SimpleBus {
}
