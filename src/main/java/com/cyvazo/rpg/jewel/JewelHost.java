package com.cyvazo.rpg.jewel;

/** Shared socket access for holders of machine jewels and body sockets. */
public interface JewelHost {
  MachineJewels jewels();

  void setJewels(MachineJewels jewels);

  /**
   * With zero body sockets, only tree jewels apply unless a host overrides this.
   */
  default int bodySocketCount() {
    return 0;
  }
}
