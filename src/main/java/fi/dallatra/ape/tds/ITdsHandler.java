package fi.dallatra.ape.tds;

public interface ITdsHandler {
    // Called when the user enters a station
    public void tds_handleEnterStation(Poi station);
    public void tds_handleLeaveStation();
    // Called when an order is accepted
    public void tds_handleOrderAccept(String id);
}
