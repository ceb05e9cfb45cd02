/*
 * Callback for reporting status text, optionally advancing progress, and polling cancellation.
 */
package elnevo.interred.de.apppublishing.utils;

public interface ProgressPublisher
{
    void publishProgress(String status,boolean incrementProgress);
    boolean hasBeenCancelled();
}
