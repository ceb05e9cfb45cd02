/*
 * Checks that BaseViewHolder.sortChildren orders a slot's children by the priority fields in the
 * slot's meta.
 */
package elnevo.interred.de.apppublishing.viewholder;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.JSONParser;

@RunWith(RobolectricTestRunner.class)
public class BaseViewHolderTest {

    @Test
    public void aSlotsPriorityFlagOneSortsItsChildrenDescending() {
        // The children are sorted by their meta id, as numbers, in descending order because
        // prio_desc is "1": ids 1, 3, 2 become 3, 2, 1.
        String json = "{\"data\":{\"slot\":{\"meta\":{\"prio_source\":\"id\",\"prio_type\":\"numeric\",\"prio_desc\":\"1\"},"
                + "\"items\":[{\"slot\":{\"meta\":{\"id\":\"1\"}}},{\"slot\":{\"meta\":{\"id\":\"3\"}}},{\"slot\":{\"meta\":{\"id\":\"2\"}}}]}}}";
        DataObjectRefactored slot = JSONParser.transformJsonToDataObject(json).getDataObject();
        // An anonymous subclass with empty fill methods supplies a holder, since only its sorting
        // is used.
        BaseViewHolder row = new BaseViewHolder(new View(RuntimeEnvironment.getApplication())) {
            @Override
            public void fillWithContent(DataObjectRefactored values) {
            }

            @Override
            public void fillWithContent(ArrayList<DataObjectRefactored> values) {
            }
        };

        List<String> ids = new ArrayList<>();
        // The ids are read back in the order sortChildren returns them.
        for (DataObjectRefactored child : row.sortChildren(slot)) ids.add(child.getMeta().getId());
        assertEquals(Arrays.asList("3", "2", "1"), ids);
    }
}
