package elnevo.interred.de.apppublishing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void parsesAContentPageIntoTheObjectTree() {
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
        assertFalse(root.getMeta().isActive());
        assertEquals(2, root.getChildren().size());
        DataObjectRefactored headline = root.getChildren().get(0);
        assertEquals(DataObjectRefactored.TYPE_HEADLINE, headline.getType());
        assertEquals("Hello", headline.getContent().getText());
        assertTrue(headline.getMeta().isActive());
        assertEquals("premium", headline.getMeta().getAccess_Groups().get(0));
        assertEquals("img.png", root.getChildren().get(1).getContent().getUrl());

        assertNull(JSONParser.transformJsonToDataObject("not json"));
    }

    @Test
    public void aSlotsPriorityFlagOneSortsItsChildrenDescending() {
        String json = "{\"data\":{\"slot\":{\"meta\":{\"prio_source\":\"id\",\"prio_type\":\"numeric\",\"prio_desc\":\"1\"},"
                + "\"items\":[{\"slot\":{\"meta\":{\"id\":\"1\"}}},{\"slot\":{\"meta\":{\"id\":\"3\"}}},{\"slot\":{\"meta\":{\"id\":\"2\"}}}]}}}";
        DataObjectRefactored slot = JSONParser.transformJsonToDataObject(json).getDataObject();
        DataObjectMetaRefactored meta = slot.getMeta();

        // The list screens sort a slot's children in a TreeSet with the slot's own priority fields.
        TreeSet<DataObjectRefactored> sorted = new TreeSet<>(new SortChildComparator(meta.getPrio_source(), meta.getPrio_type(), meta.getPrio_desc()));
        sorted.addAll(slot.getChildren());
        List<String> ids = new ArrayList<>();
        for (DataObjectRefactored child : sorted) ids.add(child.getMeta().getId());
        assertEquals(Arrays.asList("3", "2", "1"), ids);
    }
}
