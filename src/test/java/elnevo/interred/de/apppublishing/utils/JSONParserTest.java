/*
 * Checks that JSONParser.transformJsonToDataObject turns a page document into a tree of typed
 * DataObjectRefactored nodes, each with meta and content, and that text which is not JSON gives
 * null.
 */
package elnevo.interred.de.apppublishing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void parsesAContentPageIntoTheObjectTree() {
        // The items array holds two objects and the bare number 5. The size check below expects 2
        // children, so a non-object item is skipped.
        String json = "{\"header\":{\"checksum\":\"c1\"},\"data\":{\"navigation\":{"
                + "\"meta\":{\"url\":\"nav.json\",\"layout\":\"default\",\"active\":\"false\"},"
                + "\"items\":[{\"headline\":{\"content\":{\"text\":\"Hello\",\"url\":\"a.json\"},"
                + "\"meta\":{\"access_groups\":[\"premium\"]}}},"
                + "{\"media_item\":{\"content\":{\"url\":\"img.png\"}}}, 5]}}}";

        ResponseObject response = JSONParser.transformJsonToDataObject(json);

        DataObjectRefactored root = response.getDataObject();
        assertEquals(DataObjectRefactored.TYPE_NAVIGATION, root.getType());
        assertEquals("nav.json", root.getMeta().getUrl());
        // "default" is renamed before parsing, also inside values.
        assertEquals("_default", root.getMeta().getLayout());
        // Meta gives active as the string "false", which reads as false.
        assertFalse(root.getMeta().isActive());
        assertEquals(2, root.getChildren().size());
        DataObjectRefactored headline = root.getChildren().get(0);
        assertEquals(DataObjectRefactored.TYPE_HEADLINE, headline.getType());
        assertEquals("Hello", headline.getContent().getText());
        // The headline's meta has no active field, yet it still reads as active.
        assertTrue(headline.getMeta().isActive());
        assertEquals("premium", headline.getMeta().getAccess_Groups().get(0));
        assertEquals("img.png", root.getChildren().get(1).getContent().getUrl());

        // Invalid input gives null rather than an exception.
        assertNull(JSONParser.transformJsonToDataObject("not json"));
    }
}
