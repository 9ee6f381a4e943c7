#!/usr/bin/env python3
"""Writes the placeholder raw sounds: 20 ms of silence each, 8 kHz mono 8-bit WAV."""
import os, wave
NAMES = ["cheering", "tap", "correct_1", "correct_2", "wrong", "fail", "locked", "reward", "clear_letters",
         "achievement", "hint", "drop", "lw_rotation_item", "coins_increase", "coins_decrease"]
out = os.path.join(os.path.dirname(__file__), "..", "src", "main", "res", "raw")
os.makedirs(out, exist_ok=True)
for name in NAMES:
    with wave.open(os.path.join(out, f"sound_{name}.wav"), "wb") as w:
        w.setnchannels(1); w.setsampwidth(1); w.setframerate(8000)
        w.writeframes(b"\x80" * 160)
