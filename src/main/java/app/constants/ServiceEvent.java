/*
 * Names service events, each with an integer code, and converts codes back to events. Codes 1 to
 * 19 each map to exactly one event, and NONE (0) is what fromCode returns for anything else.
 */
package app.constants;

public enum ServiceEvent
{
    NONE(0),
    START_SERVICE(1),
    STOP_SERVICE(2),
    CLIENT_REGISTERED(3),
    CONFIGURE_ROUTES(4),
    CONFIGURE_ROUTE_FD_RESPONSE(5),
    RESTART_SERVICE(6),
    START_LANDETO_SERVICE(7),
    START_ZPN(8),
    STOP_ZPN(9),
    START_PROXY(10),
    STOP_PROXY(11),
    UPDATE_TUNNEL_CONFIG(12),
    INIT_VPN(13),
    REMOVE_CLIENT(14),
    UPDATE_VPN_CONFIG(15),
    STOP_COMPLETE(16),
    VPN_START_COMPLETE(17),
    CLIENT_UNREGISTERED(18),
    UPDATE_NAT_ROUTES(19)
    ;
    /**
     * The codes are unique and run without gaps from 0 to 19, so each event can be recovered from
     * its code.
     */
    private final int Code;
    private ServiceEvent(int code){
        this.Code = code;
    }
    /**
     * Has one case per code from 1 to 19. A new constant needs its own case here, otherwise its
     * code decodes to NONE.
     */
    public static ServiceEvent fromCode(int code)
    {
        ServiceEvent serviceEvent;
        switch (code)
        {
            case 1:
                serviceEvent =  ServiceEvent.START_SERVICE;
                break;
            case 2:
                serviceEvent = ServiceEvent.STOP_SERVICE;
                break;
            case 3:
                serviceEvent = ServiceEvent.CLIENT_REGISTERED;
                break;
            case 4:
                serviceEvent = ServiceEvent.CONFIGURE_ROUTES;
                break;
            case 5:
                serviceEvent = ServiceEvent.CONFIGURE_ROUTE_FD_RESPONSE;
                break;
            case 6:
                serviceEvent = ServiceEvent.RESTART_SERVICE;
                break;
            case 7:
                serviceEvent = ServiceEvent.START_LANDETO_SERVICE;
                break;
            case 8:
                serviceEvent = ServiceEvent.START_ZPN;
                break;
            case 9:
                serviceEvent = ServiceEvent.STOP_ZPN;
                break;
            case 10:
                serviceEvent = ServiceEvent.START_PROXY;
                break;
            case 11:
                serviceEvent = ServiceEvent.STOP_PROXY;
                break;
            case 12:
                serviceEvent = ServiceEvent.UPDATE_TUNNEL_CONFIG;
                break;
            case 13:
                serviceEvent = ServiceEvent.INIT_VPN;
                break;
            case 14:
                serviceEvent = ServiceEvent.REMOVE_CLIENT;
                break;
            case 15:
                serviceEvent = ServiceEvent.UPDATE_VPN_CONFIG;
                break;
            case 16:
                serviceEvent = ServiceEvent.STOP_COMPLETE;
                break;
            case 17:
                serviceEvent = ServiceEvent.VPN_START_COMPLETE;
                break;
            case 18:
                serviceEvent = ServiceEvent.CLIENT_UNREGISTERED;
                break;
            case 19:
                serviceEvent = ServiceEvent.UPDATE_NAT_ROUTES;
                break;
            // Reached by 0, by negatives and by values of 20 or more, so fromCode(0) and
            // fromCode(20) both give NONE. NONE's code 0 round-trips through this branch.
            default:
                serviceEvent = ServiceEvent.NONE;
                break;
        }
        return serviceEvent;
    }
    /**
     * getCode is the inverse of fromCode: fromCode(e.getCode()) returns e for every constant.
     */
    public int getCode() { return this.Code; }
}
