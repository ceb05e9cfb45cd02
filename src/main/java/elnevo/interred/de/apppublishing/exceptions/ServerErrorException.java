/*
 * Checked exception for server errors that carries an int request code, which is -1 when none is
 * given.
 */
package elnevo.interred.de.apppublishing.exceptions;

public class ServerErrorException extends Exception {

    private int mRequestCode;

    ///TODO: handle error codes with enum repository

    public ServerErrorException(){
        mRequestCode = -1;
    }

    public ServerErrorException(int requestCode){
        mRequestCode = requestCode;
    }

    public int getRequestCode(){
        return mRequestCode;
    }
}
