// Stand-in for the PAC client's exception (Edicom ediwinws CFDi service): the PAC's answer text.
package com.edicom.ediwinws.service.cfdi;

public class CFDiException extends Exception {

    private final String text;

    public CFDiException(String text, Throwable cause) {
        super(text, cause);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
