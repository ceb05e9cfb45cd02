// Stand-in for the Vimeo networking library (not served here): the response parser, which never gets a response to parse.
package com.vimeo.networking;

public class GsonDeserializer {
}
