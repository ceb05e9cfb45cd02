package net.zalsarix.tv;

/**
 * The "map" controller. The map service is not part of this build, so the page is shown as the
 * server sends it, like a content page (its HTML lists the places).
 */
public class FrgMap extends FrgContent {
}
