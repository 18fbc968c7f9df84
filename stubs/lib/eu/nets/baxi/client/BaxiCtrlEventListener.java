/*
 * Stand-in for the Nets BAXI SDK (eu.nets.baxi.client), which no registry serves. Only the members
 * that cardpay/NetsCardPaymentService calls; the terminal itself is simulated by BaxiCtrl.
 */
package eu.nets.baxi.client;

/** The terminal's events. BaxiCtrl calls them on its own thread, one at a time. */
public interface BaxiCtrlEventListener {
    void OnConnected();

    void OnDisconnected();

    void OnBaxiError(BaxiErrorEventArgs args);

    void OnBarcodeReader(BarcodeReaderEventArgs args);

    void OnDisplayText(DisplayTextEventArgs args);

    void OnJsonReceived(JsonReceivedEventArgs args);

    void OnLastFinancialResult(LastFinancialResultEventArgs args);

    void OnLocalMode(LocalModeEventArgs args);

    void OnPrintText(PrintTextEventArgs args);

    void OnStdRspReceived(StdRspReceivedEventArgs args);

    void OnTLDReceived(TLDReceivedEventArgs args);

    void OnTerminalReady(TerminalReadyEventArgs args);
}
