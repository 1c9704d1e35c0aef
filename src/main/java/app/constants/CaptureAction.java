package app.constants;

/**
 * What a tunnel.CaptureCommand asks of the native tunnel.
 */
public enum CaptureAction
{
    INIT,
    START,
    RESTART,
    SHUTDOWN_TUNNEL,
    START_PROXY,
    STOP_PROXY,
    START_ZPN,
    STOP_ZPN,
    UPDATE_TUNNEL_CONFIG,
    UPDATE_ZPA_SAML,
    START_PACKET_CAPTURE,
    STOP_PACKET_CAPTURE,
}
