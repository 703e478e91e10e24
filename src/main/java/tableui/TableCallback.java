/*
 * Receives a completion signal and a result code, status and text.
 */
package tableui;

public interface TableCallback {

	void onComplete();

	void onResult(int resultCode, int status, String result);
}
