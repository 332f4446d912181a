stub stream city-tv-sd.ts
