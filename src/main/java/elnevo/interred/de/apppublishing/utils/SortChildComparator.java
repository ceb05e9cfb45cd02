/*
 * Orders DataObjectRefactored items by one attribute of their meta object, read by reflection
 * under the name prioSource. The values are compared as text, yyyy-MM-dd dates or integers
 * according to prioType, and sortDesc "1" reverses the order. compare fetches both values through
 * getDataObjectFieldByName, and the date branch converts them with transformStringToDate.
 */
package elnevo.interred.de.apppublishing.utils;

import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class SortChildComparator implements Comparator<DataObjectRefactored>
{
    private String prioSource, prioType, sortDesc;

    public SortChildComparator(String prioSource, String prioType, String sortDesc) {
        this.prioSource = prioSource;
        this.prioType = prioType;
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(DataObjectRefactored dataObject1, DataObjectRefactored dataObject2) {
        int result = 0;
        String dataObjectField1 = getDataObjectFieldByName(dataObject1, prioSource),
               dataObjectField2 = getDataObjectFieldByName(dataObject2, prioSource);

        // When either value is null the pair counts as equal, before any reversal. An attribute
        // name matching no field yields "" instead, which still reaches the switch.
        if(dataObjectField1 != null && dataObjectField2 != null)
        {
            // A prioType other than the three cases leaves result at 0, so every pair compares
            // equal. A null prioType throws NullPointerException in the switch.
            switch (prioType)
            {
                case "alphabet":
                {
                    result = dataObjectField1.compareTo(dataObjectField2);
                    break;
                }

                case "date":
                {
                    result = transformStringToDate(dataObjectField1).compareTo(transformStringToDate(dataObjectField2));
                    break;
                }

                case "numeric":
                {
                    // For example, "3" and "10" give -7. Text that is not an integer, including
                    // "", throws NumberFormatException.
                    result = Integer.parseInt(dataObjectField1) - Integer.parseInt(dataObjectField2);
                    break;
                }
            }
        }

        // The comparison is ascending by nature, so "1" reverses it; a null sortDesc throws.
        if (sortDesc.equals("1")) {
            result = result * -1;
        }

        return result;
    }

    /**
     * Expects "yyyy-MM-dd"; time of day is cleared to midnight, so equal dates compare equal.
     */
    private GregorianCalendar transformStringToDate(String dateString) {
        // For example, a month part "03" is stored as 2, because Calendar months start at 0. Fewer
        // than three parts throws ArrayIndexOutOfBoundsException.
        String[] dateStringParts = dateString.split("-");
        GregorianCalendar date = new GregorianCalendar();
        date.clear();
        date.set(Calendar.YEAR, Integer.parseInt(dateStringParts[0]));
        date.set(Calendar.MONTH, Integer.parseInt(dateStringParts[1]) - 1);
        date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStringParts[2]));

        return date;
    }


    private String getDataObjectFieldByName(DataObjectRefactored dataObject, String attributeName) {
        String result = "";

        DataObjectMetaRefactored dataObjectMeta = dataObject.getMeta();
        // Fields are searched on the superclass of DataObjectMetaRefactored, not on the class
        // itself, so only attributes declared there can be sort keys.
        Class<?> clazz = DataObjectMetaRefactored.class.getSuperclass();

        for (Field field : clazz.getDeclaredFields()) {
            if (field.getName().equals(attributeName)) {
                boolean isAccessible = field.isAccessible();
                // Access is forced only for this read, and the previous flag is restored
                // afterwards.
                field.setAccessible(true);

                try {
                    Object fieldValue = field.get(dataObjectMeta);
                    // A non-String field value throws ClassCastException. A null value is returned
                    // as null, which makes compare treat the pair as equal.
                    result = (String) fieldValue;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                field.setAccessible(isAccessible);
            }
        }

        return result;
    }
}
