/*
 * Event wrapping a ChargeSetting; the one-argument constructor leaves info null.
 */
package app.event;

import app.charger.model.ChargeSetting;

public class Response {
    public ChargeSetting info;
    public Response(int code){
    }
    public Response(int code, ChargeSetting ci){
        this.info = ci;
    }

}
