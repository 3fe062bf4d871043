package tracking;

import java.util.List;

/** Gets the user's awards, or the error that stopped them coming. */
public interface AwardsListener {
    void showAwards(List<String> awards, String errorMessage);
}
