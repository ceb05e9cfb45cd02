/*
 * ObjectInputStream that maps classes serialized under older package names onto their counterparts
 * in the data.old package, so previously stored objects can be read back.
 */
package elnevo.interred.de.apppublishing.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class CustomObjectInputStream extends ObjectInputStream {

    protected CustomObjectInputStream() throws IOException, SecurityException {
        super();
        enableResolveObject(true);
    }

    public CustomObjectInputStream(InputStream in) throws IOException, SecurityException {
        super(in);
        enableResolveObject(true);
    }


    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {

        final ObjectStreamClass resultClass = super.readClassDescriptor();

        // A class recorded as de.interred.apppublishing.utils.cache.Foo resolves to
        // elnevo.interred.de.apppublishing.data.old.Foo, and if that class is absent Class.forName
        // throws ClassNotFoundException. The local descriptor returned here then drives how the
        // stream is read.
        if (resultClass.getName().startsWith("de.interred.apppublishing.utils.cache.")) {
            return ObjectStreamClass.lookup(Class.forName(resultClass.getName().replace("de.interred.apppublishing.utils.cache.", "elnevo.interred.de.apppublishing.data.old.")));
        } else if (resultClass.getName().startsWith("de.interred.apppublishing.utils.data")) {
            return ObjectStreamClass.lookup(Class.forName(resultClass.getName().replace("de.interred.apppublishing.utils.data.", "elnevo.interred.de.apppublishing.data.old.")));
        }


        return resultClass;
    }
}
