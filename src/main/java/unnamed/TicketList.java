package unnamed;

import java.util.List;

/**
 * The reply of the /api/ticket/ paths.
 */
public class TicketList {
    public List<TicketInfo> tickets;
}
