/*
 * Final IOException subtype carrying only a message; adds no fields or behaviour.
 */
package app.error2;

import java.io.IOException;

public final class DocumentIOException extends IOException{private static final long serialVersionUID=1L;public DocumentIOException(String msg){super(msg);}}
