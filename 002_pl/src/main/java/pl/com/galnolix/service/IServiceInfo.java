package pl.com.galnolix.service;

/**
 * Description of one registered service; getName is used as the container key.
 */
public interface IServiceInfo {
  /**
   * @return nazwa serwisu
   */    // Unikalna !!!! 
  String getName();
  String getDescription(); /** niszczy serwis i zwalnia wszelkie zasoby */
  void dispose();
}
